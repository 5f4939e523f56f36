// Stand-in for Play Integrity's IntegrityManager, under an R8-style name (D1.c_2):
// a = requestIntegrityToken. Without Play services the request fails.
package D1;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class c_2 {
    public Task<e_2> a(d_2 request) {
        // The request, nonce included, is ignored.
        return Tasks.forException(new Exception("no Play services"));
    }
}
