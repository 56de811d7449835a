// Stand-in for the QQ SDK's UiError (the app reads nothing from it).
package com.tencent.tauth;

public class UiError {
}
