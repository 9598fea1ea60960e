/*
 * A marker interface with no methods, for licensing callbacks to implement.
 */
package com.dalbelio.licensing;

public interface ILicensingCallback {
}
