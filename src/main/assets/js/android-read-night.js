var nightModeStyleId = 'veltetor_night_mode_style';
function applyNightMode() {
    if (document.getElementById(nightModeStyleId)) { return; }
    var style = document.createElement('style');
    style.id = nightModeStyleId;
    style.type = 'text/css';
    style.innerHTML = 'html, body, div, p, span, li, td, th, section, article, header, footer, nav { background-color: #1e1e1e !important; color: #8a8a8a !important; border-color: #333333 !important; } a, a * { color: #5a7fae !important; } img, video { opacity: 0.6 !important; }';
    (document.head || document.documentElement).appendChild(style);
}
function removeNightMode() {
    var style = document.getElementById(nightModeStyleId);
    if (style && style.parentNode) { style.parentNode.removeChild(style); }
}
