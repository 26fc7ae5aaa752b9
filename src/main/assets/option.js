// 代替站点的 androidEM.js：把页面的事件交给 WViewAty 注册的桥 AndroidWebView
window.firebaseEvent = function (pageId, key) {
    window.AndroidWebView.firebaseEvent(pageId, key);
};
