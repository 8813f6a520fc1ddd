// Stand-in for Google Play services' OssLicensesMenuActivity (play-services-oss-licenses is not served):
// a plain screen that lists the open-source licences. Like the library, it reads the text from the raw
// resource "third_party_licenses" of the app and shows it, under the title set by setActivityTitle.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class OssLicensesMenuActivity extends Activity {
    private static String activityTitle;

    public static void setActivityTitle(String title) {
        activityTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activityTitle != null) setTitle(activityTitle);
        TextView text = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        int id = getResources().getIdentifier("third_party_licenses", "raw", getPackageName());
        if (id != 0) {
            try (InputStream in = getResources().openRawResource(id)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                text.setText(out.toString("UTF-8"));
            } catch (IOException ignored) {
            }
        }
        // Shows the whole licence file as one scrolling text, where the library lists each
        // dependency from third_party_license_metadata and opens its licence on a tap.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
