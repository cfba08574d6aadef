#!/bin/bash
# A WebDAV server of its own on localhost for runs and tests: Debian's apache2 with mod_dav_fs,
# started from a config written under <dir> (default target/webdav), never the system service.
#   webdav-server.sh start [dir]   -> writes <dir>/server.env (ports, user, password, certificates)
#   webdav-server.sh stop  [dir]
# Basic auth (user kairos); plain HTTP on HTTP_PORT; HTTPS on HTTPS_PORT with a self-signed
# certificate made at run time, and on HTTPS2_PORT with a second one (a "changed" certificate).
# ETags are content digests (always strong); mod_dav honours If-Match / If-None-Match on PUT.
set -euo pipefail
cmd=${1:-start}
dir=$(realpath -m "${2:-target/webdav}")
conf="$dir/httpd.conf"

stop() {
  if [ -f "$dir/httpd.pid" ]; then
    kill "$(cat "$dir/httpd.pid")" 2>/dev/null || true
    for _ in $(seq 50); do [ -f "$dir/httpd.pid" ] || break; sleep 0.1; done
  fi
}

free_port() {
  python3 -c 'import socket; s=socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])'
}

case "$cmd" in
stop) stop; exit 0 ;;
start) ;;
*) echo "usage: $0 start|stop [dir]" >&2; exit 2 ;;
esac

stop
rm -rf "$dir"
mkdir -p "$dir/data" "$dir/lock" "$dir/run"
user=kairos
pass=webdav-test
htpasswd -bc "$dir/htpasswd" "$user" "$pass" 2>/dev/null
for n in 1 2; do
  openssl req -x509 -newkey rsa:2048 -nodes -days 2 -subj "/CN=localhost/O=Kairos test $n" -addext "basicConstraints=critical,CA:FALSE" \
    -addext "subjectAltName=DNS:localhost,IP:127.0.0.1" \
    -keyout "$dir/key$n.pem" -out "$dir/cert$n.pem" 2>/dev/null
done
http=$(free_port); https=$(free_port); https2=$(free_port)
run_as=""
if [ "$(id -u)" = 0 ]; then
  run_as="User www-data
Group www-data"
  chown -R www-data:www-data "$dir/data" "$dir/lock"
fi
mods=/usr/lib/apache2/modules
cat > "$conf" <<EOF
ServerRoot "$dir"
ServerName localhost
PidFile "$dir/httpd.pid"
DefaultRuntimeDir "$dir/run"
Mutex file:$dir/run
ErrorLog "$dir/error.log"
LogLevel warn
$run_as
LoadModule mpm_event_module $mods/mod_mpm_event.so
LoadModule authn_core_module $mods/mod_authn_core.so
LoadModule authn_file_module $mods/mod_authn_file.so
LoadModule authz_core_module $mods/mod_authz_core.so
LoadModule authz_user_module $mods/mod_authz_user.so
LoadModule auth_basic_module $mods/mod_auth_basic.so
LoadModule mime_module $mods/mod_mime.so
LoadModule dav_module $mods/mod_dav.so
LoadModule dav_fs_module $mods/mod_dav_fs.so
LoadModule socache_shmcb_module $mods/mod_socache_shmcb.so
LoadModule ssl_module $mods/mod_ssl.so
TypesConfig /etc/mime.types
Listen 127.0.0.1:$http
Listen 127.0.0.1:$https
Listen 127.0.0.1:$https2
DAVLockDB "$dir/lock/DAVLock"
FileETag Digest
DocumentRoot "$dir/data"
<Directory "$dir/data">
  Dav On
  AuthType Basic
  AuthName "Kairos WebDAV"
  AuthUserFile "$dir/htpasswd"
  Require valid-user
</Directory>
<VirtualHost 127.0.0.1:$https>
  SSLEngine on
  SSLCertificateFile "$dir/cert1.pem"
  SSLCertificateKeyFile "$dir/key1.pem"
</VirtualHost>
<VirtualHost 127.0.0.1:$https2>
  SSLEngine on
  SSLCertificateFile "$dir/cert2.pem"
  SSLCertificateKeyFile "$dir/key2.pem"
</VirtualHost>
EOF
/usr/sbin/apache2 -f "$conf" -k start
for _ in $(seq 100); do
  (exec 3<>"/dev/tcp/127.0.0.1/$https2") 2>/dev/null && break
  sleep 0.1
done
cat > "$dir/server.env" <<EOF
HTTP_PORT=$http
HTTPS_PORT=$https
HTTPS2_PORT=$https2
USER=$user
PASSWORD=$pass
CERT1=$dir/cert1.pem
CERT2=$dir/cert2.pem
EOF
echo "WebDAV on http://localhost:$http/ https://localhost:$https/ https://localhost:$https2/ ($dir)"
