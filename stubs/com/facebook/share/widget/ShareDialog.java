// Stand-in for the Facebook SDK (com.facebook.share.widget): the share dialog, which the project only names.
package com.facebook.share.widget;

public class ShareDialog {
}
