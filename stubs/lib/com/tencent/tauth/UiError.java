/* Stand-in for the QQ sign-in SDK's UiError (a service that is not rebuilt): the stand-in reports no errors. */
package com.tencent.tauth;

public class UiError {
}
