/*
 * Plain public-field holder pairing an on/off flag with version, aid and title strings.
 */
package com.veltetor.homepages.weather;

import com.veltetor.INoProGuard;

public class HomeAddressSwitch implements INoProGuard {

    public boolean isOpen;
    public String version;
    public String aid;
    public String title;
}
