-- Prosody configuration of the backend stand-in's chat server (XMPP at the app's chat_server
-- setting, port 5222), as module/message/XmppService connects to it: service name = host = the
-- chat_server setting ("localhost"), TLS required (STARTTLS with the self-signed certificate that
-- start.sh makes), SASL PLAIN or SCRAM-SHA-1 against plain stored passwords (each account is the
-- user id with the user's latest API token as password; the server writes them at each login).
-- start.sh sets the environment: IDDZB_CHAT_DIR (absolute folder for the certificate, data, logs
-- and pid file: stubs/server/target/prosody) and IDDZB_CHAT_HOST (the virtual host).
local dir = ENV_IDDZB_CHAT_DIR or "/tmp/iddzb-prosody"
local host = ENV_IDDZB_CHAT_HOST or "localhost"

-- CI and this machine run as root; Prosody refuses that unless told.
run_as_root = true

pidfile = dir .. "/prosody.pid"
data_path = dir .. "/data"
log = {
    info = dir .. "/prosody.log";
    error = dir .. "/prosody.err";
}

-- This machine only; clients on 5222, no server-to-server, no HTTP.
interfaces = { "127.0.0.1", "::1" }
c2s_ports = { 5222 }
c2s_direct_tls_ports = {}

modules_enabled = {
    "roster"; "saslauth"; "tls"; "disco"; "ping"; "time"; "version"; "uptime";
    "posix";    -- pid file
    "offline";  -- a private message to a user who is offline waits for the next login
    "carbons";
}
modules_disabled = { "s2s"; "dialback"; "s2s_bidi"; "s2s_auth_certs"; "http"; "bosh"; "websocket" }

allow_registration = false
c2s_require_encryption = true
s2s_require_encryption = true
authentication = "internal_plain"
storage = "internal"

-- the certificate folder (HOST.crt and HOST.key)
certificates = dir
ssl = {
    certificate = dir .. "/" .. host .. ".crt";
    key = dir .. "/" .. host .. ".key";
}

VirtualHost(host)
    ssl = {
        certificate = dir .. "/" .. host .. ".crt";
        key = dir .. "/" .. host .. ".key";
    }
