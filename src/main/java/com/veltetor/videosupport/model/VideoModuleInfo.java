package com.veltetor.videosupport.model;

public class VideoModuleInfo {
    //Video module name
    String name;
    //Version of the module
    String version;
    //Comma-separated site scope, this sample as below:<br/>
    //"youku,tudou,qq,"
    String siteScope;
    //Reserved parameter
    String extra;

    /**
     * Fields stay null until the setters are called.
     */
    public VideoModuleInfo() {

    }

    /**
     * Construction method for the VideoModuleInfo
     *
     * @param module The video module info
     * @param extra  The reserved parameter
     */
    public VideoModuleInfo(VideoJSMoudle module, String extra) {
        // A null module leaves every field null, and the extra argument is then dropped too.
        if (module != null) {
            //Set video module name
            this.setName(module.name);
            //Set video module version
            this.setVersion(module.version);
            // A null or empty site array leaves siteScope null rather than an empty string. Each
            // site gets a trailing comma, so ["youku","tudou"] becomes "youku,tudou,".
            if (module.siteScope != null && module.siteScope.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (String site :
                        module.siteScope) {
                    sb.append(site).append(",");
                }
                //Set siteScope
                this.setSiteScope(sb.toString());
            }

            //Set reserved parameter
            this.setExtra(extra);
        }
    }

    /**
     * Get the current video module name
     */
    public String getName() {
        return name;
    }

    /**
     * Set the video module name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get the current video module version
     */
    public String getVersion() {
        return version;
    }

    /**
     * Set the video module version.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    public String getSiteScope() {
        return siteScope;
    }

    public void setSiteScope(String siteScope) {
        this.siteScope = siteScope;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
