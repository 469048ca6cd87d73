/*
 * Loads the app configuration from the test server through a new Endpoint. It then checks the
 * resulting gathering list, access flags, design colors, feature lookups and resource URI
 * building.
 */
package com.zenmebex.android.data.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.zenmebex.android.R;
import com.zenmebex.android.TestBackend;
import com.zenmebex.android.api.Endpoint;

import java.net.URI;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigurationTest {
    @Rule public TestBackend backend = new TestBackend();

    @Before
    public void startServer() throws Exception {
        // Only the server is started: this test needs no active gathering and no sign-in.
        backend.start();
    }

    @Test
    public void loadsTheGatheringsAndTheirFeaturesFromTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The endpoint is built from the client_authentication string resource.
        Endpoint endpoint = new Endpoint(context.getString(R.string.client_authentication));

        AppConfiguration configuration = AppConfiguration.load(context, endpoint);

        Gathering summit = configuration.getGatherings().get(0);
        assertEquals(5, summit.getId());
        assertTrue(summit.isAccessible());
        assertFalse("the partner day is locked", configuration.getGatherings().get(1).isAccessible());
        // Each gathering keeps the exact Endpoint instance that was passed to load.
        assertSame(endpoint, summit.getEndpoint());
        assertEquals(Color.parseColor("#c0392b"), summit.getDesign().getColors().getColor("toolbar"));

        Features features = summit.getConfiguration().getFeatures();
        assertTrue(features.get("calendar").isEnabled());
        assertTrue(features.get("attendees", AttendeesFeature.class).getGroups().get("categories").isCategories());
        // A feature type missing from the gathering reads as disabled rather than failing.
        assertFalse("a type the gathering does not list reads as disabled", features.get("videos").isEnabled());
        // The resource URI is built from the server base, the app path, gathering 5, the resource
        // name and the id, so check_ins with 7 ends in check_ins/7.
        assertEquals(URI.create(backend.server.getBaseUrl() + "/apps/1698/gatherings/5/check_ins/7"),
                summit.getConfiguration().getResourceUri("check_ins", 7));
    }
}
