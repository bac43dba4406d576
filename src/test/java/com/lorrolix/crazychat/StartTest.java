/*
 * Checks the start path end to end. MainActivity asks for both permissions in order and gives
 * itself to the payment singleton. The package registers its modules and the view under the
 * expected names. A DeviceMgr call then answers through its callback once the main looper runs.
 */
package com.lorrolix.crazychat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.lorrolix.crazychat.device.DeviceMgr;
import com.lorrolix.crazychat.payment.AliPayInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainActivityStartsTheModulesAndThePackageRegistersThem() throws Exception {
        MainActivity activity = Answers.start(true);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The activity passed to PaymentMgr.initPayment ends up as AliPayInstance's mContext,
        // which is read by reflection.
        assertSame(activity, ReflectionHelpers.getField(AliPayInstance.getInstance(), "mContext"));

        ReactApplicationContext context = new ReactApplicationContext(activity);
        List<String> names = new ArrayList<>();
        for (NativeModule module : new CrazyChatPackage().createNativeModules(context)) {
            names.add(module.getName());
        }
        for (ViewManager manager : new CrazyChatPackage().createViewManagers(context)) {
            names.add(manager.getName());
        }
        // Modules come in createNativeModules order, then the view. The HTTP module registers as
        // MyHttpServerMgr, not under its class name.
        assertEquals("[DeviceMgr, MyHttpServerMgr, LoginMgr, PaymentMgr, RCTNinePatchImage]", names.toString());

        Answers answers = new Answers();
        new DeviceMgr(context).rnGetPackageName(answers);
        // await runs the main looper, so the answer passes whether it is given at once or posted.
        assertEquals("com.lorrolix.crazychat", answers.await(1)[0]);
    }
}
