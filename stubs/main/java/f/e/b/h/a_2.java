// Stand-in for the outside Wi-Fi connection helper library's scan results listener
// (obfuscated f.e.b.h.a).
package f.e.b.h;

import android.net.wifi.ScanResult;

import java.util.List;

public interface a_2 {
    void a(List<ScanResult> results);
}
