package com.seltavik.ld.lang;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void appName() {
    assertEquals("Speak Mandarin", RuntimeEnvironment.getApplication().getString(com.seltavik.ld.lang.mandarin.R.string.app_name));
  }
}
