package com.brirelia.satoshimakerV2;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClassIntTest {

    @Test(expected = JSONException.class)
    public void aFailedRequestEndsInTheCallersJsonException() throws Exception {
        String[] reply = new String[1];
        ClassInt cHTTP = new ClassInt(RuntimeEnvironment.getApplication());
        cHTTP.execute("http://localhost:1/consulta.php", "satoshi");
        cHTTP.setOnTaskFinishedEvent(result -> reply[0] = result);
        TestBackend.waitFor(() -> reply[0] != null);
        assertEquals("", reply[0]);
        new JSONArray(reply[0]);
    }
}
