/*
 * Parses a batch of bridge messages and dispatches each one. A message with a response id runs,
 * then removes, the matching callback in webView.responseCallbacks. Any other message goes to the
 * handler named by getHandlerName in webView.messageHandlers, or to webView.defaultHandler when
 * the name is empty. That handler gets a ResponseCallback when the message has a callback id and a
 * NoResponseCallback otherwise.
 */
package com.dradenix.tcl.x5webview.jsbridge;

import android.text.TextUtils;

import com.dradenix.tcl.util.log.MojiLog;

import java.util.List;

class FlushMessageCallback implements CallBackFunction
{
  final BridgeWebView webView;

  FlushMessageCallback(BridgeWebView paramBridgeWebView)
  {
    this.webView = paramBridgeWebView;
  }

  @Override
  public void call(String data)
  {
    MojiLog.debug("LQDEBUG","in flushMessage data:"+data);
    List<Message> localList;
    try
    {
      localList = Message.toArrayList(data);
    }
    catch (Exception e)
    {
      // Unparseable data drops the whole batch, so no message in it is handled.
      return;
    }
    if ((localList == null) || (localList.size() == 0))
    {
      return;
    }
    for (int i = 0; i < localList.size(); i++)
    {
      Message localMessage = localList.get(i);
      String str1 = localMessage.getResponseId();
      BridgeHandler localBridgeHandler;
      if (!TextUtils.isEmpty(str1))
      {
        CallBackFunction localCallBackFunction = this.webView.responseCallbacks.get(str1);
        localCallBackFunction.call(localMessage.getResponseData());
        this.webView.responseCallbacks.remove(str1);
        continue;
      }
      String str2 = localMessage.getCallbackId();
      CallBackFunction localResponseCallback;
      if (!TextUtils.isEmpty(str2))
        localResponseCallback = new ResponseCallback(this,str2);
      else
        localResponseCallback = new NoResponseCallback(this);
      if (!TextUtils.isEmpty(localMessage.getHandlerName()))
          localBridgeHandler = this.webView.messageHandlers.get(localMessage.getHandlerName());
      else
          localBridgeHandler = this.webView.defaultHandler;
      // With no matching handler and no default, the message is skipped and no response is queued.
      if (localBridgeHandler != null)
        localBridgeHandler.handle(localMessage.getData(), localResponseCallback);
    }
  }
}
