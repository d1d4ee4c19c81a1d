/*
 * The user's own formulas, shared by tool.html (the editor) and template.html (a formula in use).
 * A formula is "result = expression", e.g. "v = s / t"; its data, as the app stores it, is
 * {"title":…,"formula":…} encoded twice as a URI component: the WebView decodes a javascript: URL
 * once before it runs it, and what is left still fits in the app's quoted call.
 */
var customized = {
    fullMode: false,

    decode: function (data) {
        return data ? JSON.parse(decodeURIComponent(data)) : { title: '', formula: '' };
    },

    encode: function (formula) {
        return encodeURIComponent(encodeURIComponent(JSON.stringify(formula)).replace(/'/g, '%27'));
    },

    /* The variables of an expression: its names that are not called; those called, as sqrt(x), are Math's. */
    variables: function (expression) {
        var names = expression.match(/\b[A-Za-z_]\w*\b(?!\s*\()/g) || [];
        var variables = [];
        for (var i = 0; i < names.length; i++) {
            if (variables.indexOf(names[i]) < 0) {
                variables.push(names[i]);
            }
        }
        return variables;
    },

    parts: function (formula) {
        var sides = formula.split('=');
        return sides.length === 2 ? { result: sides[0].trim(), expression: sides[1].trim() }
            : { result: 'x', expression: formula.trim() };
    },

    /* tool.html: fills the editor, empty for a new formula. */
    editFormula: function (data) {
        var formula = customized.decode(data);
        document.getElementById('title').value = formula.title;
        document.getElementById('formula').value = formula.formula;
    },

    /* tool.html: sends {"title":…,"data":…}; an empty title or formula is left for the app to refuse. */
    saveFormula: function () {
        var title = document.getElementById('title').value.trim();
        var formula = document.getElementById('formula').value.trim();
        var data = formula ? customized.encode({ title: title, formula: formula }) : '';
        HtmlViewer.saveFormula(JSON.stringify({ title: title, data: data }));
    },

    /* template.html: a field for each variable and the result, worked out as they are typed. */
    loadFormula: function (data) {
        var formula = customized.decode(data);
        var parts = customized.parts(formula.formula);
        var variables = customized.variables(parts.expression);
        var compute = function () { return NaN; };
        try {
            /* The variables, as the parameters of the inner function, come before Math's names. */
            compute = new Function('with (Math) return function (' + variables.join(',') + ') { return ('
                + parts.expression + '); };')();
        } catch (e) {
            /* A formula that doesn't compile shows "?", as other results that can't be worked out. */
        }
        document.getElementById('title').textContent = formula.title;
        document.getElementById('formula').textContent = formula.formula;
        var fields = document.getElementById('fields');
        fields.innerHTML = '';
        var inputs = [];
        for (var i = 0; i < variables.length; i++) {
            var label = document.createElement('label');
            label.textContent = variables[i] + ' = ';
            var input = document.createElement('input');
            input.type = 'number';
            input.oninput = update;
            label.appendChild(input);
            fields.appendChild(label);
            inputs.push(input);
        }
        function update() {
            var values = inputs.map(function (input) { return parseFloat(input.value); });
            var result = compute.apply(null, values);
            document.getElementById('result').textContent = parts.result + ' = ' + (isNaN(result) ? '?' : result);
        }
        update();
    }
};
