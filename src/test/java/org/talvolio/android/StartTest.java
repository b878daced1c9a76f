package org.talvolio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.studio.horizonbeta.R;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void splashOpensMainScreenOnExpiredAccountPage() {
        TalvoLio main = startApp();
        assertTrue(host.find(SplashActivity.class) == null);
        assertEquals(BsConf.MAIN_FRAGMENT_LOGIN, TalvoLio.mainVp.getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.expired_acc_message).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.create_profile_card).getVisibility());
        View logout = main.findViewById(R.id.account_logout);
        assertTrue(logout.isShown());
        assertTrue(logout.isFocused());
    }
}
