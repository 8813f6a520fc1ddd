/*
 * Pairs each named NTRU parameter set with the engine that implements it, offered as shared
 * constants that can be passed wherever Bouncy Castle expects CipherParameters.
 */
package app.core;

import org.bouncycastle.crypto.CipherParameters;

public class NtruParameterSet implements CipherParameters {
    /**
     * Supported parameter sets.
     */
    public final static NtruParameterSet HPS_2048_509 = new NtruParameterSet("ntruhps2048509", new NtruHps2048509Engine());
    /**
     * This constant and the other five are built, each with a new engine, when the class is first
     * initialized; the public constructor also allows other pairings.
     */
    public final static NtruParameterSet HPS_2048_677 = new NtruParameterSet("ntruhps2048677", new NtruHps2048677Engine());
    public final static NtruParameterSet HPS_4096_821 = new NtruParameterSet("ntruhps4096821", new NtruHps4096821Engine());
    public final static NtruParameterSet HPS_4096_1229 = new NtruParameterSet("ntruhps40961229", new NtruHps40961229Engine());
    public final static NtruParameterSet HRSS_701 = new NtruParameterSet("ntruhrss701", new NtruHrss701Engine());
    public final static NtruParameterSet HRSS_1373 = new NtruParameterSet("ntruhrss1373", new NtruHrss1373Engine());

    /**
     * Identifier string such as "ntruhrss701", returned by getName.
     */
    public final String name;
    public final NtruEngine engine;

    public NtruParameterSet(String name, NtruEngine engine) {
        this.name = name;
        this.engine = engine;
    }

    public String getName() {
        return name;
    }
}
