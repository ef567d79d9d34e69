/*
 * Stand-in for the licence client's licence type (the licence server cannot be had): a licence
 * granted by the server. The stand-in server grants none.
 */
package com.renvorio.pacs.base.lic;

public interface ILicense {
}
