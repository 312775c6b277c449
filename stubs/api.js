// Stand-in for the app's API server, which can't be had here: serves connections/' endpoints from a JSON file
// (each video: [title, article]). Usage: node stubs/api.js PORT DATA.json
const [port, file] = process.argv.slice(2);
const data = JSON.parse(require('fs').readFileSync(file)), comments = [];
const videos = data.categories.flatMap(c => c.videos.map(([title, content], i) => ({title, content, domain: c.domain, key: c.key, vkey: c.key + (i + 1)})));
const find = (domain, vkey) => videos.filter(v => v.domain == domain && v.vkey == vkey);
require('http').createServer((req, res) => {
  let body = '';
  req.on('data', c => body += c).on('end', () => {
    const url = new URL(req.url, 'http://host'), q = k => url.searchParams.get(k) || '';
    const page = list => list.slice(+q('startindex'), +q('startindex') + +q('limit'));
    const answer = {
      'getLatestArticles.php': () => page(videos),
      'getCategoryArticles.php': () => page(videos.filter(v => v.domain == q('domain') && v.key == q('key'))),
      'searchArticles.php': () => page(videos.filter(v => v.title.toLowerCase().includes(q('search_str').toLowerCase()))),
      'getCategories.php': () => ({categories: data.categories.map(({videos, ...c}) => c)}),
      'getArticleDetail.php': () => find(q('domain'), q('vkey')).map(v => ({content: v.content})),
      'saveArticleComment.php': () => {
        const m = JSON.parse(body), success = find(m.domain, m.vkey).length > 0 && !!m.comment;
        if (success) comments.push(m);
        return {success};
      },
      'getVersionInfo.php': () => ({version: data.version}),
    }[url.pathname.replace('/appapi/', '')];
    res.writeHead(answer ? 200 : 404);
    res.end(answer ? JSON.stringify(answer()) : '');
  });
}).listen(+port, '127.0.0.1');
