/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2 is
 * served by no registry here): the envelope the app builds, with its dotNet switch.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Writes the parameters in the method's namespace, as ASP.NET services expect. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    @Override
    protected boolean qualifyParameters() {
        return dotNet;
    }
}
