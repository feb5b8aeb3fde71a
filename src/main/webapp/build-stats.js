// Build Stats pages: live host readings, the language choice, the status sign's buttons and chart tips.
(function () {
  function ready(run) {
    if (document.readyState === 'loading') {
      document.addEventListener('DOMContentLoaded', run);
    } else {
      run();
    }
  }

  function bytes(value) {
    var units = ['', 'K', 'M', 'G'];
    var unit = 0;
    while (value >= 1024 && unit < units.length - 1) {
      value /= 1024;
      unit++;
    }
    return (unit ? value.toFixed(1) : value) + ' ' + units[unit];
  }

  function text(key, value, unit) {
    if (value === null || value === undefined || value === '') return '—';
    if (Array.isArray(value)) return value.map(function (core) { return core + unit; }).join(' ');
    if (key === 'lastRun') return value.job ? value.job + ' #' + value.number + ' (' + value.ago + ')' : '—';
    if (unit && unit.charAt(0) === 'B') return bytes(value) + unit;
    return value + (unit || '');
  }

  var items = {
    users: function (user) { return user.name + ' (' + user.since + ')'; },
    builds: function (build) { return build.job + ' #' + build.number + ' — ' + build.user; },
    downloads: function (download) { return download.user + ': ' + download.path + ' (' + download.ago + ')'; },
    disks: function (disk) { return disk.name + ': ' + disk.percent + '% (' + disk.usedText + ' / ' + disk.totalText + ')'; }
  };

  function show(host, data) {
    host.querySelectorAll('[data-key]').forEach(function (field) {
      if (field.dataset.key in data) field.textContent = text(field.dataset.key, data[field.dataset.key], field.dataset.unit);
    });
    host.querySelectorAll('[data-list]').forEach(function (list) {
      var name = list.dataset.list;
      if (!(name in data)) return;
      list.textContent = '';
      var entries = data[name].length ? data[name].map(items[name]) : [host.dataset['none' + name.charAt(0).toUpperCase() + name.slice(1)] || '—'];
      entries.forEach(function (entry) {
        var item = document.createElement('li');
        item.textContent = entry;
        list.appendChild(item);
      });
    });
  }

  function poll(host) {
    var headers = {};
    if (document.head.dataset.crumbHeader) headers[document.head.dataset.crumbHeader] = document.head.dataset.crumbValue;
    ['machine', 'activity'].forEach(function (source) {
      fetch(host.dataset[source], { method: 'POST', headers: headers })
        .then(function (response) { return response.json(); })
        .then(function (data) { if (data.ok) show(host, data); })
        .catch(function () { host.querySelectorAll('[data-key="uptime"]').forEach(function (field) { field.textContent = host.dataset.offline; }); });
    });
  }

  ready(function () {
    var host = document.getElementById('bv-host');
    if (host) {
      poll(host);
      setInterval(function () { poll(host); }, 1000);
    }
    document.querySelectorAll('select.bv-lang').forEach(function (select) {
      select.addEventListener('change', function () {
        document.cookie = 'bv-lang=' + encodeURIComponent(select.value) + '; path=/; max-age=31536000';
        location.reload();
      });
    });
    document.querySelectorAll('.bv-float').forEach(function (sign) {
      sign.querySelector('.bv-close').addEventListener('click', function () { sign.hidden = true; });
      sign.querySelector('.bv-dock').addEventListener('click', function () { sign.classList.toggle('bv-docked'); });
    });
    document.querySelectorAll('.bv-hit[data-tip]').forEach(function (hit) {
      var tip = document.createElementNS('http://www.w3.org/2000/svg', 'title');
      tip.textContent = hit.getAttribute('data-tip');
      hit.appendChild(tip);
    });
  });
})();
