package com.belnerel.bk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfraTest {
    @Test
    public void resources() {
        assertEquals("生意记账", RuntimeEnvironment.getApplication().getString(com.shengyi.bk.R.string.app_name));
    }
}
