/*
 * Adds no members of its own; all behaviour comes from BaseHelper.
 */
package com.veltetor.utils;

import com.common.core.helper.BaseHelper;

public class BaseAppHelper extends BaseHelper {

}
