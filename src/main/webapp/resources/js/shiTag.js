/* Script of the 003 components: shi:outlook writes "var <id>OJS = new outlookJS('<id>', ajax)",
   each shi:thead link calls <id>OJS.swTab('<tab id>'). */
function outlookJS(id, ajax) {
	this.id = id;
	this.ajax = ajax;
}

/* Shows the body of the clicked tab and marks its head active; the other tabs are hidden. */
outlookJS.prototype.swTab = function (tabId) {
	var outlook = document.getElementById(this.id);
	if (!outlook) {
		return;
	}
	var tabs = outlook.getElementsByClassName('tabDiv');
	for (var i = 0; i < tabs.length; i++) {
		var active = tabs[i].id === tabId;
		var heads = tabs[i].getElementsByClassName('tHeadDiv');
		for (var h = 0; h < heads.length; h++) {
			heads[h].className = heads[h].className.replace(/\b(in)?activeTabHead\b/, active ? 'activeTabHead' : 'inactiveTabHead');
		}
		var bodies = tabs[i].getElementsByClassName('tBodyDiv');
		for (var b = 0; b < bodies.length; b++) {
			bodies[b].style.display = active ? '' : 'none';
		}
	}
	var input = document.getElementById(this.id + '_input');
	if (input) {
		input.value = 'true';
	}
};
