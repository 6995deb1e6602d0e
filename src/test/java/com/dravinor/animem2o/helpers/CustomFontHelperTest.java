package com.dravinor.animem2o.helpers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dravinor.animem2o.CustomTypefaceSpan;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.TestApi;
import com.dravinor.animem2o.activity.Data_Error;
import com.dravinor.animem2o.activity.MainActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomFontHelperTest {

    @Rule
    public final ExternalResource api = TestApi.rule();

    @Test
    public void customFontWidgetsToolbarAndDrawerUseTheAssetFonts() {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity home = TestApi.launch(MainActivity.class);
        Typeface jfFlat = FontCache.get(CustomFontHelper.JF_FLAT, app);
        Typeface cairo = FontCache.get(CustomFontHelper.Cairo, app);
        assertNotNull(jfFlat);
        assertNotNull(cairo);
        assertNotSame(jfFlat, cairo);

        NavigationView drawer = home.findViewById(R.id.nav_view);
        View header = drawer.getHeaderView(0);
        assertSame(jfFlat, ((TextView) header.findViewById(R.id.login_button)).getTypeface());
        assertSame(jfFlat, ((TextView) header.findViewById(R.id.username)).getTypeface());
        for (int i = 0; i < drawer.getMenu().size(); i++) {
            Spanned title = (Spanned) drawer.getMenu().getItem(i).getTitle();
            CustomTypefaceSpan[] fonts = title.getSpans(0, title.length(), CustomTypefaceSpan.class);
            assertSame(jfFlat, fonts[0].typefaceRef.get());
        }

        Toolbar toolbar = home.findViewById(R.id.toolbar);
        TextView title = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) title = (TextView) toolbar.getChildAt(i);
        }
        assertSame(cairo, title.getTypeface());

        Data_Error error = TestApi.launch(Data_Error.class);
        assertSame(cairo, ((TextView) error.findViewById(R.id.update_conn)).getTypeface());
    }
}
