package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.AppPackage;
import com.seltavik.ld.lang.utils.UserDataStore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * MorePackagesActivity's two pages, in its tab order: the packs available to install and the
 * packs installed, by name, from UserDataStore's all_package table.
 */
public class PackagePagerAdapter extends PagerAdapter {

    private Context context;
    private HashMap<String, String> labels;

    public PackagePagerAdapter(Context context, HashMap<String, String> labels) {
        this.context = context;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ListView listView = (ListView) LayoutInflater.from(context).inflate(R.layout.fragment_language, container, false);
        ArrayList<AppPackage> packages = position == 0
                ? UserDataStore.getInstance(context).getUninstalledPackages()
                : UserDataStore.getInstance(context).getInstalledPackages();
        ArrayList<String> names = new ArrayList<String>();
        for (AppPackage appPackage : packages) {
            names.add(appPackage.getName());
        }
        if (position == 0 && names.isEmpty()) {
            names.add(labels.get("msgAllLanguagePackInstalled"));
        }
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
        // TODO(issue 5): a tap on an available pack (labels lblBuyBtn, msgStopMultipleDownloading,
        // msgInternetErrorAlert) buys or downloads it (PurchasedPackageTask / AppConfig.downloadPackage)
        // and then calls MorePackagesActivity.listener.refreshPackages().
        container.addView(listView);
        return listView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
