/*
 * Immutable reading whose constructor turns the range and wavelength indexes into enum constants
 * through values(). An index outside either enum throws ArrayIndexOutOfBoundsException; for
 * example, range 0 gives the first Range constant.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.NewPonOpenApi.PonWavelength;

/**
 * 一次PON光读数：量程档位、波长和平均AD值。
 */
class PonReading {
    final PonCalibrator.Range range;
    final PonWavelength wavelength;
    final long adValue;

    /**
     * @param range      量程档位序号（{@link PonCalibrator.Range}）
     * @param wavelength 波长序号（{@link PonWavelength}）
     */
    PonReading(int range, int wavelength, long adValue) {
        this.range = PonCalibrator.Range.values()[range];
        this.wavelength = PonWavelength.values()[wavelength];
        this.adValue = adValue;
    }
}
