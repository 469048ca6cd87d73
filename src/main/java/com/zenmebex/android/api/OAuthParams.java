/*
 * Gson serializes this body to a JSON object holding its code field.
 */
package com.zenmebex.android.api;

class OAuthParams extends GsonRequestBody {
  String code;

  public OAuthParams(String code) {
    this.code = code;
  }

}
