// Stand-ins for the AWS services, over TLS with the certificate that start makes. Kinesis (4567) is
// kinesalite, a working in-memory Kinesis. Cognito Identity (4568), a sign-in service, is a plain
// stand-in: GetId makes a guest identity, GetCredentialsForIdentity gives it fresh random keys.
var fs = require('fs'), https = require('https'), crypto = require('crypto')
var tls = {key: fs.readFileSync(__dirname + '/run/key.pem'), cert: fs.readFileSync(__dirname + '/run/cert.pem')}
var random = function(n) { return crypto.randomBytes(n).toString('hex') }

require('kinesalite')(Object.assign({ssl: true, createStreamMs: 0}, tls)).listen(4567)

https.createServer(tls, function(req, res) {
  var body = ''
  req.on('data', function(chunk) { body += chunk }).on('end', function() {
    var answer = {IdentityId: JSON.parse(body || '{}').IdentityId || 'ap-southeast-1:' + crypto.randomUUID()}
    if (/GetCredentialsForIdentity$/.test(req.headers['x-amz-target'])) {
      answer.Credentials = {AccessKeyId: random(10), SecretKey: random(20), SessionToken: random(40),
        Expiration: Math.floor(Date.now() / 1000) + 3600}
    }
    res.end(JSON.stringify(answer))
  })
}).listen(4568)
