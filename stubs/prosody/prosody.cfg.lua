-- Stands in for the XMPP server the SDK and the app's alerts talk to: Debian's prosody on loopback.
-- Started by ProsodyServer (src/test/java) as `prosody --config <this file> -F` with
-- PROSODY_RUN=<absolute>/target/prosody (data, pid, log) and PROSODY_STUBS=<absolute>/stubs/prosody.
local run = ENV_PROSODY_RUN or "target/prosody"
pidfile = run .. "/prosody.pid"
data_path = run .. "/data"
certificates = run                     -- none: no TLS
log = { debug = run .. "/prosody.log"; info = "*console"; }
run_as_root = true                     -- CI runs as root; the server only listens on loopback
interfaces = { "127.0.0.1" }
c2s_ports = { 15222 }
c2s_direct_tls_ports = { }; legacy_ssl_ports = { }
s2s_ports = { }; http_ports = { }; https_ports = { }; component_ports = { }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; }
modules_disabled = { "s2s"; "tls"; }   -- no STARTTLS offered
c2s_require_encryption = false
allow_unencrypted_plain_auth = true    -- Smack 3.2.1 has no SCRAM
storage = "internal"
plugin_paths = { ENV_PROSODY_STUBS or "stubs/prosody" }  -- further modules (e.g. auth) go here
admins = { "alice@cdt.test" }         -- owner on the pubsub service (creates nodes, publishes)

VirtualHost "cdt.test"                 -- the SDK's test domain; users: prosodyctl register
    authentication = "internal_plain"

Component "pubsub.cdt.test" "pubsub"

VirtualHost "eas.test"                 -- the app's emergency alerts (back-end config EAS.conductor.server)
    authentication = "ctvc"            -- mod_auth_ctvc.lua: JSON username, live SA token as password
    ctvc_satoken_url = "http://127.0.0.1:8089/satoken?saToken="  -- the back-end replacement

Component "pubsub.eas.test" "pubsub"   -- EAS.conductor.servicejid; alice creates the node and publishes
