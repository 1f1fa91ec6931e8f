/*
 * start begins readings at one wavelength, delivered through the callback, until stop; setCommand
 * queues one command for the next reading.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.PonTestOpenApi;

/**
 * The box's PON power meter as PonTestOpenApi drives it (implemented by PonTestManager).
 */
public interface PonTestHelper {

    void init();

    boolean start(PonTestOpenApi.OpticalParamWaveLength waveLength, PonTestOpenApi.OpticalPowerResultCallback callback);

    boolean stop();

    /**
     * Sets the command carried out at the next reading, e.g. a calibration ("C index power").
     */
    void setCommand(String command);
}
