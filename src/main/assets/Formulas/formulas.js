/*
 * The formula pages' side of the contract with WVFragment: the app calls translate, goto,
 * searchQuery and getHtmlParentImage; the page answers through the HtmlViewer object.
 */

/* Called on each load: sets the page's language, sends the chapters, then shows chapter pos. */
function translate(lang, chaptersCallback, pos) {
    document.documentElement.lang = lang || 'en';
    chaptersCallback();
    goto(pos);
}

/* Sends the chapter titles, in order, as a JSON array. */
function getChapters() {
    var titles = [];
    var headers = document.querySelectorAll('section.chapter > h2');
    for (var i = 0; i < headers.length; i++) {
        titles.push(headers[i].textContent);
    }
    HtmlViewer.getChapters(JSON.stringify(titles));
}

function goto(id) {
    var chapter = document.getElementById('c' + id);
    if (chapter) {
        chapter.scrollIntoView();
    }
}

/* Shows only the formulas whose title or text holds the words typed; an empty text shows all. */
function searchQuery(text) {
    var key = (text || '').toLowerCase().trim();
    var formulas = document.querySelectorAll('.formula');
    for (var i = 0; i < formulas.length; i++) {
        formulas[i].hidden = formulas[i].textContent.toLowerCase().indexOf(key) < 0;
    }
}

/* Sends the HTML of the image's formula block, its image named by a full URL so that it still
   shows from the favourites page. */
function getHtmlParentImage(src) {
    var images = document.getElementsByTagName('img');
    for (var i = 0; i < images.length; i++) {
        if (images[i].src === src) {
            var block = images[i].parentNode.cloneNode(true);
            var copies = block.getElementsByTagName('img');
            for (var j = 0; j < copies.length; j++) {
                copies[j].setAttribute('src', images[i].parentNode.getElementsByTagName('img')[j].src);
            }
            HtmlViewer.getHTML(block.outerHTML);
            return;
        }
    }
}
