// Stand-in for the AppLovin MAX SDK, written for this project's calls.
package com.applovin.mediation;

/**
 * Why a load or a show did not succeed.
 */
public interface MaxError {

    int getCode();

    String getMessage();
}
