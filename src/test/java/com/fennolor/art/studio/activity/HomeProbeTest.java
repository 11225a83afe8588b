package com.fennolor.art.studio.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

import app.store.ScreenUtils;
import app.store.ProductCatalog;
import cas.happy.birthday.photo.frames.R;

@RunWith(RobolectricTestRunner.class)
public class HomeProbeTest {
    @Test
    public void probe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProductCatalog.selectedFrame = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("PROBE shimmer " + main.findViewById(R.id.sfl_main_social_container).getVisibility());
        System.out.println("PROBE content children " + ((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildCount());
        File f = ScreenUtils.createTempImageFile("tmppic209.jpg", main, "", "");
        System.out.println("PROBE uri " + ScreenUtils.getFileUri(main, f, false));
        System.out.println("PROBE ext " + android.os.Environment.getExternalStoragePublicDirectory("Pictures"));
        main.findViewById(R.id.rlt_main_edit_btn).performClick();
        ShadowActivity sa = shadowOf(main);
        System.out.println("PROBE perms " + sa.getLastRequestedPermission());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.findViewById(R.id.rlt_main_edit_btn).performClick();
        ShadowActivity.IntentForResult r = sa.getNextStartedActivityForResult();
        System.out.println("PROBE started " + r.intent + " " + r.requestCode);
        java.io.FileOutputStream o = new java.io.FileOutputStream(f); o.write(new byte[]{1,2,3}); o.close();
        System.out.println("PROBE open file uri: " + app.getContentResolver().openInputStream(Uri.fromFile(f)).read());
        try { System.out.println("PROBE open provider uri: " + app.getContentResolver().openInputStream(ScreenUtils.getFileUri(main, f, false)).read()); } catch (Exception e) { System.out.println("PROBE provider fail " + e); }
        System.out.println("PROBE insert " + app.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new android.content.ContentValues()));
        android.content.ContentValues cv = new android.content.ContentValues(); cv.put("_data", f.getAbsolutePath());
        Uri ins = app.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
        System.out.println("PROBE insert2 " + ins + " provider " + app.getContentResolver().acquireContentProviderClient("media"));
        android.database.Cursor c = app.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        System.out.println("PROBE query " + c.getCount() + " " + java.util.Arrays.toString(c.getColumnNames()));
        try { System.out.println("PROBE open media " + app.getContentResolver().openInputStream(ins).read()); } catch (Exception e) { System.out.println("PROBE media open fail " + e); }
        System.out.println("PROBE delete " + app.getContentResolver().delete(android.provider.MediaStore.Files.getContentUri("external"), "_data=?", new String[]{f.getAbsolutePath()}) + " exists " + f.exists());
        app.sendBroadcast(new Intent("com.photo.frame.PROCESS_RESPONSE").addCategory(Intent.CATEGORY_DEFAULT).setPackage(app.getPackageName()).putExtra("is_loaded", false));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("PROBE shimmer after " + main.findViewById(R.id.sfl_main_social_container).getVisibility());
    }
}
