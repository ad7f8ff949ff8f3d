/*
 * A data model that can also give its data as a URL string.
 */
package io.selvedex.sdk.p;

import io.selvedex.sdk.domain.model.IDataModel;

public interface UrlDataModel extends IDataModel {
    String getUrlString();
}
