-- The chat server on this machine: Debian's prosody run with this file from the project dir
-- (prosody --config stubs/prosody/prosody.cfg.lua), for R.string.host/port/service = localhost/5222/localhost.
-- Accounts and offline messages are kept under target/prosody; it listens on 127.0.0.1 only.
run_as_root = true
daemonize = false
data_path = "target/prosody"
pidfile = "prosody.pid"
log = { info = "*console" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
http_ports = { 9090 }
http_interfaces = { "127.0.0.1" }
https_ports = {}
certificates = "../../target/prosody" -- none: no TLS
http_default_host = "localhost"
-- The presence-status call that MyChat makes (mod_presence_status.lua beside this file).
local here = debug.getinfo(1, "S").source:match("^@(.*)/") or "."
plugin_paths = { here:match("^/") and here or require "lfs".currentdir() .. "/" .. here }
modules_enabled = { "roster", "saslauth", "disco", "register", "posix", "http", "presence_status" }
modules_disabled = { "s2s" }
allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"

VirtualHost "localhost"
