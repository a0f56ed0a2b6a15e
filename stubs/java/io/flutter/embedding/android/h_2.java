// Stand-in for the Flutter embedding's FlutterActivity: on create it makes the engine stand-in
// and lets the subclass configure it, as the real activity does; no Flutter UI is drawn.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

public class h_2 extends Activity {
    private c5.c flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new c5.c();
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(c5.c flutterEngine) {
    }

    public c5.c getFlutterEngine() {
        return flutterEngine;
    }
}
