/*
 * Bridges script in a WebView to native code: the exposed method opens ImageSliderActivity with
 * the image count, a starting index and each image as a numbered extra.
 */
package com.qualavo.wordroid;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.util.List;

public class WebAppInterface {
    Context mContext;
    List<String> img;
    /** Instantiate the interface and set the context */
    WebAppInterface(Context c, List<String> data) {
        mContext = c;
        img=data;
    }


    @JavascriptInterface
    public  void showToast(String toast, int j) {

        Log.e("Method Called", "showToast()");

        Intent intent=new Intent(mContext,ImageSliderActivity.class);
        intent.putExtra("length",img.size());
        intent.putExtra("scrollto",j);
        for(int i=0;i<img.size();i++){
            // Extras are named image0, image1 and so on, up to length minus one.
            intent.putExtra("image"+i, "" + img.get(i));
        }

        mContext.startActivity(intent);




    }
}
