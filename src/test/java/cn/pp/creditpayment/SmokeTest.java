package cn.pp.creditpayment;

import static org.junit.Assert.assertEquals;

import cn.pp.creditpayment.global.PPCreditInterface_v1_1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void opens() throws Exception {
        Host host = new Host();
        PPCreditInterface_v1_1.startPayActivity(host.merchant, "orderno=M1001&amount=12.5&orderinfo=书", "13800138000", "M001", "", 1, "", 7);
        host.await(InitialAct.class); Thread.sleep(1500); org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); java.lang.reflect.Field f = InitialAct.class.getDeclaredField("loader"); f.setAccessible(true); cn.pp.creditpayment.core.LoadingController l = (cn.pp.creditpayment.core.LoadingController) f.get(host.top()); System.out.println("DBG pending=" + l.loadPending + " loading=" + l.isLoading + " vis=" + host.top().getWindow().getDecorView().getWindowVisibility());
        UserMessageAct a = host.await(UserMessageAct.class);
        assertEquals("12.50元", Host.view(a, "pp_payAmt").getText().toString());
    }
}
