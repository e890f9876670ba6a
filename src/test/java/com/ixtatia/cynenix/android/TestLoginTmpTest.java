package com.ixtatia.cynenix.android;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class TestLoginTmpTest {
    @Test public void login() throws Exception { System.out.println("LOGGED IN " + TestLogin.login()); }
}
