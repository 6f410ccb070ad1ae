/*
 * Carries LPFT HMI commands to the test implementation. Each method forwards directly to the
 * matching method on the LowPressureFuelTestImpl given at construction, with no state or checks of
 * its own.
 */
package com.melbevan.fdt.application.lowpressurefueltest.commands;

import com.melbevan.fdt.application.lowpressurefueltest.LowPressureFuelTestImpl;
import com.melbevan.fdt.hmi.lowpressurefueltest.commands.LPFTCommandReceiver;

public class LowPressureFuelTestCommandReceiver implements LPFTCommandReceiver {

    private final LowPressureFuelTestImpl lowPressureImpl;

    public LowPressureFuelTestCommandReceiver(LowPressureFuelTestImpl lowPressureImpl) {
        this.lowPressureImpl = lowPressureImpl;
    }

    @Override
    public void stopKOEOTest() {
        lowPressureImpl.stopKOEOTest();
    }

    @Override
    public void stopKOERTest() {
        lowPressureImpl.stopKOERTest();
    }

    @Override
    public void retestKOEOTest(){
        lowPressureImpl.retestKOEOTest();
    }

    @Override
    public void retestKOERTest(){
        lowPressureImpl.retestKOERTest();
    }

    @Override
    public boolean isEngineRunning(){
        return lowPressureImpl.isEngineRunning();
    }

    public void tAdapterRemoval(){
        lowPressureImpl.tAdapterRemoval();
    }
}
