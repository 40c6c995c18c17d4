#!/usr/bin/env bash
# Stops the chat server that start.sh started: the process named in its pid file (folder
# $IDDZB_CHAT_DIR, default stubs/server/target/prosody), and only that one.
set -uo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
dir="${IDDZB_CHAT_DIR:-$here/../target/prosody}"
pidfile="$dir/prosody.pid"
[ -s "$pidfile" ] || exit 0
pid="$(cat "$pidfile")"
if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null && grep -q prosody "/proc/$pid/cmdline" 2>/dev/null; then
    kill "$pid"
    for _ in $(seq 1 50); do
        kill -0 "$pid" 2>/dev/null || break
        sleep 0.1
    done
    kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
    echo "prosody (pid $pid) stopped"
fi
rm -f "$pidfile"
