/* Run by CommonWebPage when the back key is pressed on a page (loaded as a javascript: URL, so
   only block comments here): goes back in the page history, or opens about:blank, on which
   CommonWebPage closes. */
(function () {
    if (window.history.length > 1) {
        window.history.back();
    } else {
        window.location.href = "about:blank";
    }
})();
