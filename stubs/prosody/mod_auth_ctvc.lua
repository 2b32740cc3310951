-- Stands in for the alert server's sign-in of the app: the username is the app's JSON blob, the
-- password an SA token that the back-end replacement issued and still accepts.
local new_sasl = require "util.sasl".new;
local json = require "util.json";
local sha1 = require "util.hashes".sha1;
local http = require "net.http";
local async = require "util.async";
local urlencode = require "util.http".urlencode;

local satoken_url = module:get_option_string("ctvc_satoken_url");

local provider = {};
function provider.test_password() return nil, "SA token sign-in only"; end
function provider.user_exists() return true; end
function provider.users() return function() return nil; end; end

function provider.get_sasl_handler()
	return new_sasl(module.host, {
		nodeprep = false; -- the blob is no valid localpart; it is mapped to one below
		plain_test = function(sasl, username, password)
			local data = json.decode(username);
			if type(data) ~= "table" or type(data.udid) ~= "string" then
				return false, true;
			end
			-- the back-end answers 200 for a live token (asked without blocking the server)
			local response = async.wait_for(http.request(satoken_url .. urlencode(password)));
			if not response or response.code ~= 200 then
				module:log("info", "ctvc login refused: the back-end does not accept the SA token");
				return false, true;
			end
			sasl.username = "ctvc-" .. sha1(data.udid, true):sub(1, 16); -- one account per device
			module:log("info", "ctvc login udid=%s -> %s", data.udid, sasl.username);
			return true, true;
		end;
	});
end

module:provides("auth", provider);
