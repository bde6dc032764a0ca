package com.example.Tobaccoprinter;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import com.example.Tobaccoprinter.cloudtemplate.CloudTemplateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import cloudserver.CloudTemplateServer;

/**
 * Starts the app under Robolectric as a device would: the activity named by -Dactivity (by default
 * the launcher HomeActivity) is resolved through the manifest, so the Application runs first. The
 * binders of the app's own services are registered so that bindService delivers them, and the
 * stand-in servers run (the price-tag SOAP service and the cloud template server, with the app's
 * settings pointed at them). A first-start agreement is passed by pressing "同意". It prints the
 * window's view tree and writes a picture of it to target/start/.
 *
 * <p>Run: mvn -q test -Dtest=StartApp [-Dactivity=com.normefen.LeYinPrint.MainActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        String name = System.getProperty("activity", "com.example.Tobaccoprinter.HomeActivity");

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = null;
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            if (info.activityInfo.name.equals(name)) {
                launcher = info;
            }
        }
        if (launcher == null) {
            intent = new Intent().setClassName(app.getPackageName(), name);
        } else {
            intent.setClassName(app.getPackageName(), name);
        }
        assertNotNull(name + " is not declared in the manifest", pm.resolveActivity(intent, 0));

        registerServiceBinders(app, pm);
        createProviders(app, pm);
        // the price-tag data screens' SOAP web service: its stand-in on 127.0.0.1
        standin.SoapWebService.start();
        // the cloud template server: its stand-in on 127.0.0.1, with the app's server setting pointed at it
        CloudTemplateServer cloud = CloudTemplateServer.startWithShippedTemplates(new File("target/start/cloud-server"));
        app.getSharedPreferences("cloud_template_prefs", 0).edit()
                .putString(CloudTemplateManager.PREF_SERVER_URL, cloud.baseUrl()).commit();

        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        passAgreement();
        // the home tab's print history loads on a background thread
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + (launcher != null ? " (launcher)" : ""));
        print(root, "");

        File out = new File("target/start/" + cls.getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("picture: " + out.getAbsolutePath());
        cloud.stop();
    }

    /** A first start shows the user agreement: pressed "同意" as a new user would. */
    private static void passAgreement() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        Button agree = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        System.out.println("== dialog: " + ((TextView) shadowOf(dialog).getView()).getText());
        System.out.println("pressed: " + agree.getText());
        agree.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each service the manifest declares answers bindService with its own binder. */
    private static void registerServiceBinders(Application app, PackageManager pm) throws Exception {
        ServiceInfo[] services = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        if (services == null) {
            return;
        }
        for (ServiceInfo info : services) {
            ComponentName component = new ComponentName(app.getPackageName(), info.name);
            Intent bind = new Intent().setComponent(component);
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.name);
            Service service = Robolectric.buildService(cls, bind).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, service.onBind(bind));
        }
    }

    /** Each content provider the manifest declares is created, as the device does at start. */
    @SuppressWarnings("unchecked")
    private static void createProviders(Application app, PackageManager pm) throws Exception {
        ProviderInfo[] providers = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers != null ? providers : new ProviderInfo[0]) {
            Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(info.name), info.authority);
        }
    }

    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" id=").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" id=0x").append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
