-- Stand-in for Openfire's presence plug-in, which MyChat asks whether the chat partner is online:
-- GET http://<host>:9090/plugins/presence/status?jid=<user>@<service>&type=xml answers with the
-- user's current presence stanza (its <status> is what the app set at sign-in), or an unavailable
-- presence with <status>Unavailable</status> when the user has no available session.
local jid_split = require "util.jid".split;
local formdecode = require "util.http".formdecode;
local st = require "util.stanza";

module:depends("http");

module:provides("http", {
	default_path = "/plugins/presence";
	route = {
		["GET /status"] = function (event)
			local jid = (formdecode(event.request.url.query or "") or {}).jid or "";
			local node, host = jid_split(jid);
			local user = prosody.hosts[host] and prosody.hosts[host].sessions[node];
			event.response.headers.content_type = "text/xml";
			for _, session in pairs(user and user.sessions or {}) do
				if session.presence then
					return tostring(session.presence);
				end
			end
			return tostring(st.presence({ type = "unavailable", from = jid }):tag("status"):text("Unavailable"));
		end;
	};
});
