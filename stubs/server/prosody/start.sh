#!/usr/bin/env bash
# Starts the backend stand-in's chat server: Debian's prosody with cfg.lua beside this script, on
# port 5222 of this machine, in the background (pid in the folder below). The server
# (server.ChatServer) runs it at start when prosody is installed; it can also be run alone.
# Folder: $IDDZB_CHAT_DIR, default stubs/server/target/prosody, holding:
#   HOST.crt, HOST.key   self-signed certificate for the virtual host, made here when missing
#   truststore.jks       a JKS trust store (password changeit) holding that certificate, for the app:
#                        -Djavax.net.ssl.trustStore=<it> -Djavax.net.ssl.trustStorePassword=changeit
#   data/                accounts (emptied at each start: the API's state starts fresh too)
#   prosody.pid, prosody.log, prosody.err
# Host: $IDDZB_CHAT_HOST, default localhost (the app's chat_server setting).
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
dir="${IDDZB_CHAT_DIR:-$here/../target/prosody}"
host="${IDDZB_CHAT_HOST:-localhost}"
mkdir -p "$dir"
dir="$(cd "$dir" && pwd)"
export IDDZB_CHAT_DIR="$dir" IDDZB_CHAT_HOST="$host"

if ! command -v prosody >/dev/null 2>&1; then
    echo "prosody is not installed (apt-get install -y prosody)" >&2
    exit 2
fi

if [ ! -s "$dir/$host.crt" ] || [ ! -s "$dir/$host.key" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days 3650 -subj "/CN=$host" \
        -addext "subjectAltName=DNS:$host,DNS:localhost,IP:127.0.0.1" \
        -keyout "$dir/$host.key" -out "$dir/$host.crt" 2>/dev/null
    chmod 600 "$dir/$host.key"
    rm -f "$dir/truststore.jks"
    echo "certificate for $host made in $dir"
fi
if [ ! -s "$dir/truststore.jks" ]; then
    keytool -importcert -noprompt -alias iddzb-chat -file "$dir/$host.crt" \
        -keystore "$dir/truststore.jks" -storetype JKS -storepass changeit >/dev/null 2>&1
fi

# one started before with this folder goes first
"$here/stop.sh" >/dev/null 2>&1 || true
rm -rf "$dir/data"
mkdir -p "$dir/data"
rm -f "$dir/prosody.err"

prosody --config "$here/cfg.lua" -D

for _ in $(seq 1 100); do
    if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
        echo "prosody listening on 5222 for $host (pid $(cat "$dir/prosody.pid" 2>/dev/null), folder $dir)"
        exit 0
    fi
    sleep 0.1
done
echo "prosody did not start; its errors:" >&2
cat "$dir/prosody.err" "$dir/prosody.log" 2>/dev/null | tail -20 >&2
exit 1
