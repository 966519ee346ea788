/*
 * Binds ProductItem entries to list_item_product rows for a RecyclerView. Each row shows a title,
 * message and price, plus a buy button labelled from the labels map under lblBuyBtn. A click on
 * the button hands the view and the row's current adapter position to the OnProductClickListener
 * given to the constructor, which must not be null by the time a button is tapped.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.ProductItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The products of the upgrade screen (NewUpgradeDialog): title, message, price and a buy button.
 * A tap on the buy button reports the product's position to the listener.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    /**
     * Implemented by the host to act on a purchase; position indexes the products list passed to
     * the constructor.
     */
    public interface OnProductClickListener {
        void onProductClick(View v, int position);
    }

    private Context context;
    private ArrayList<ProductItem> products;
    private OnProductClickListener listener;
    private HashMap<String, String> labels;
    /**
     * Kept so a click can ask for the holder's current position instead of the position captured
     * when the row was bound.
     */
    private RecyclerView recyclerView;

    public class ProductViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, so rebinding a recycled row needs no findViewById calls.
         */
        TextView titleText, messageText, priceText;
        Button buyButton;

        public ProductViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_product_title);
            messageText = (TextView) itemView.findViewById(R.id.tv_product_message);
            priceText = (TextView) itemView.findViewById(R.id.tv_product_price);
            buyButton = (Button) itemView.findViewById(R.id.btn_product_buy);
        }
    }

    public ProductAdapter(Context context, ArrayList<ProductItem> products, OnProductClickListener listener,
                          HashMap<String, String> labels, RecyclerView recyclerView) {
        this.context = context;
        this.products = products;
        this.listener = listener;
        this.labels = labels;
        this.recyclerView = recyclerView;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_product, parent, false));
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder, int position) {
        ProductItem product = products.get(position);
        holder.titleText.setText(product.getTitle());
        holder.messageText.setText(product.getMessage());
        holder.priceText.setText(product.getPrice());
        // When labels has no lblBuyBtn entry, get returns null and the button shows no text.
        holder.buyButton.setText(labels.get("lblBuyBtn"));
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a row being
                // removed, so the listener can receive -1 during list changes.
                listener.onProductClick(v, recyclerView.getChildAdapterPosition(holder.itemView));
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }
}
