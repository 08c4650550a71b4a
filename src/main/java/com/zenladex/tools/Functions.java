package com.zenladex.tools;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class Functions {
    public static void Toast(final Activity context, final String text, final int duration) {
        context.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }

    /**
     * cocos2d-x 调用 JS
     * @param context 在其GL线程上执行回调的Activity
     * @param method  回调js方法编号
     * @param result  JavaScript 中的数据
     */
    public static void callJsCallback(final Cocos2dxActivity context,final int method, final String result){
        context.runOnGLThread(new Runnable() {
            public void run() {
                Log.v("city of dreams","JS method: " +method+ ", " + result);
                if(method>=0){
                    Log.d("JsMethod",method + result);
                    // escape the data so it stays inside the single-quoted JS string literal
                    String escaped = result == null ? null : result.replace("\\", "\\\\").replace("'", "\\'");
                    Cocos2dxJavascriptJavaBridge.evalString("cc.NativeCallbackHandler.call("+method+",'"+escaped+"')");
                }
            }
        });
    }

}
