package com.qualara.ae.sharedobjectmodel.locations;

import com.qualara.utilities.path.Path;

/** The location of a model: its PMML file and its statistics XML file, under a key. */
public class ModelLocInfo extends LocInfo {

    protected Path pmmlPath;
    protected Path statXmlPath;
    protected String key;

    public ModelLocInfo(Path pmmlPath, Path statXmlPath, String key) {
        super(ModelLocInfo.class.getName());
        this.pmmlPath = pmmlPath;
        this.statXmlPath = statXmlPath;
        this.key = key;
    }

    @Override
    protected ModelLocInfo build() {
        return new ModelLocInfo(pmmlPath, statXmlPath, key);
    }

    public Path getPmmlPath() {
        return pmmlPath;
    }

    public Path getStatXmlPath() {
        return statXmlPath;
    }

    public String getKey() {
        return key;
    }
}
