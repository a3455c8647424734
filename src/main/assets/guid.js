// The chart and table of an indicator (guid.html, industryGuid.html), drawn into #box.
// IndustryActivity's bridge offers only loadGuidJson() and sdk(): its page opens as a chart (its layout
// first shows industry_tableBtn) and always prints the values.
function el(t, c, x, p) { var e = document.createElement(t); if (c) e.className = c; if (x != null) e.textContent = x; p.appendChild(e); return e; }
var box = document.getElementById('box'), data = {};
try { data = JSON.parse(GUID.loadGuidJson()); } catch (e) {}
function none(name) {
	el('p', 'msg', name + '没有数据', box);
	if (GUID.showTost) try { GUID.showTost(name); } catch (e) {}
}
var Guid = {
	chartHtml: function (i) {
		var c = (data.chart || {})[i], sz = true;
		box.innerHTML = '';
		if (!c) {
			var name = data.title || '';
			(data.button || '').split(';').forEach(function (b) { b = b.split(','); if (b[1] == i) name = b[0]; });
			return none(name);
		}
		try { sz = GUID.showSZ(); } catch (e) {}
		el('div', 'title', c.name + (c.unit ? '（' + c.unit + '）' : ''), box);
		var max = Math.max.apply(null, c.values.map(Math.abs)) || 1;
		c.labels.forEach(function (l, k) {
			var v = c.values[k], row = el('div', 'bar', null, box);
			el('span', 'lab', l, row);
			el('i', v < 0 ? 'neg' : null, null, el('span', 'track', null, row)).style.width = Math.abs(v) / max * 100 + '%';
			if (sz) el('span', 'val', v == null ? '-' : v, row);
		});
	},
	tableHtml: function (i) {
		var t = (data.table || {})[i];
		box.innerHTML = '';
		if (!t) return none((data.bgqIndex || {})[i] || '本期');
		el('div', 'title', t.title, box);
		var tb = el('table', null, null, box);
		[t.head].concat(t.rows).forEach(function (r, k) {
			var tr = el('tr', null, null, tb);
			r.forEach(function (x) { el(k ? 'td' : 'th', null, x, tr); });
		});
	}
};
var chart = true;
try { var cur = GUID.showCurrentType(); chart = cur != null ? cur == '1' : GUID.showCHAR(); } catch (e) {}
if (chart) Guid.chartHtml('0'); else Guid.tableHtml('0');
