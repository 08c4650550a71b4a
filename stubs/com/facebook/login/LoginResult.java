// Stand-in for the Facebook SDK (com.facebook.login): what a login that succeeded hands its callback.
package com.facebook.login;

public class LoginResult {
}
