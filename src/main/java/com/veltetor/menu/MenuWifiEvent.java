/*
 * An empty marker type that adds nothing beyond implementing INoProGuard.
 */
package com.veltetor.menu;

import com.veltetor.INoProGuard;

public class MenuWifiEvent implements INoProGuard {

}
