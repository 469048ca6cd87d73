package com.zenmebex.android.data.configuration;

import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.ResourceDependency;
import com.google.gson.JsonArray;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a gathering offers: its features, and the resources it syncs below its resources URI.
 */
public class GatheringConfiguration {

    /**
     * Every resource the app can store, by resource id, with the mapping that writes its records.
     */
    static final Map<String, IMapping> MAPPINGS = new LinkedHashMap<String, IMapping>();

    String resources_uri;
    List<String> resources = new ArrayList<String>();
    JsonArray features;

    transient Gathering gathering;
    transient Features featureList;

    public Features getFeatures() {
        if (featureList == null) {
            featureList = new Features(features);
        }
        return featureList;
    }

    public boolean isDependentResource(String resourceId) {
        return resources.contains(resourceId);
    }

    /**
     * The listed resources the app can store, each at its URI.
     */
    public List<ResourceDependency> getDependentResources() {
        List<ResourceDependency> dependencies = new ArrayList<ResourceDependency>();
        for (String resourceId : resources) {
            if (MAPPINGS.containsKey(resourceId)) {
                dependencies.add(getResourceDependency(resourceId));
            }
        }
        return dependencies;
    }

    /**
     * The resources the app can store that this gathering does not list, so that their stored
     * records are dropped. They have no URI.
     */
    public List<ResourceDependency> getUnusedResources() {
        List<ResourceDependency> dependencies = new ArrayList<ResourceDependency>();
        for (Map.Entry<String, IMapping> mapping : MAPPINGS.entrySet()) {
            if (!resources.contains(mapping.getKey())) {
                dependencies.add(new ResourceDependency(gathering, mapping.getKey(), null, mapping.getValue()));
            }
        }
        return dependencies;
    }

    public ResourceDependency getResourceDependency(String resourceId) {
        return new ResourceDependency(gathering, resourceId, getResourceUri(resourceId), MAPPINGS.get(resourceId));
    }

    public URI getResourceUri(String resource) {
        return URI.create(resources_uri + "/" + resource);
    }

    public URI getResourceUri(String resource, long id) {
        return URI.create(resources_uri + "/" + resource + "/" + id);
    }
}
