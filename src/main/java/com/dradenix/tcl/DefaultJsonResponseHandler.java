/*
 * Subclass of JsonHttpResponseHandler that adds no members, so all behaviour is inherited.
 */
package com.dradenix.tcl;

import com.loopj.android.http.JsonHttpResponseHandler;

final class DefaultJsonResponseHandler extends JsonHttpResponseHandler{

}
