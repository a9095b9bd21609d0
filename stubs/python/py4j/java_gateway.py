# Stand-in for py4j.java_gateway (see __init__.py): calls methods of the gateway's entry point and
# of the Java objects it returns. Arguments: None, bool, int, float, str, Java objects.
import socket


def _escape(s):
    return s.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n")


def _unescape(s):
    out, i = [], 0
    while i < len(s):
        c = s[i]
        if c == "\\" and i + 1 < len(s):
            n = s[i + 1]
            out.append({"n": "\n", "r": "\r"}.get(n, n))
            i += 2
        else:
            out.append(c)
            i += 1
    return "".join(out)


class Py4JJavaError(Exception):
    pass


class GatewayClient(object):
    def __init__(self, address="127.0.0.1", port=25333):
        self.sock = socket.create_connection((address, port))
        self.reader = self.sock.makefile("r", encoding="utf-8", newline="\n")

    def send(self, command):
        self.sock.sendall(command.encode("utf-8"))
        return self.reader.readline().rstrip("\n")


class JavaObject(object):
    def __init__(self, target_id, client):
        self._target_id = target_id
        self._client = client

    def __getattr__(self, name):
        if name.startswith("_"):
            raise AttributeError(name)
        return lambda *args: self._client_call(name, args)

    def _client_call(self, name, args):
        parts = ["c", self._target_id, name] + [_encode(a) for a in args] + ["e"]
        return _decode(self._client.send("\n".join(parts) + "\n"), self._client)


def _encode(v):
    if v is None:
        return "n"
    if isinstance(v, JavaObject):
        return "r" + v._target_id
    if isinstance(v, bool):
        return "b" + ("true" if v else "false")
    if isinstance(v, int):
        return ("i" if -2 ** 31 <= v < 2 ** 31 else "L") + str(v)
    if isinstance(v, float):
        return "d" + repr(v)
    return "s" + _escape(str(v))


def _decode(answer, client):
    if answer.startswith("!xr"):
        raise Py4JJavaError(JavaObject(answer[3:], client).toString())
    if not answer.startswith("!y"):
        raise Py4JJavaError(_unescape(answer[2:]))
    kind, value = answer[2:3], answer[3:]
    if kind in ("v", "n"):
        return None
    if kind == "s":
        return _unescape(value)
    if kind == "b":
        return value == "true"
    if kind in ("i", "L"):
        return int(value)
    if kind in ("d", "D"):
        return float(value)
    return JavaObject(value, client)


class JavaGateway(object):
    def __init__(self, gateway_client=None, auto_convert=False):
        self._client = gateway_client or GatewayClient()
        self.entry_point = JavaObject("t", self._client)

    def close(self):
        self._client.sock.close()
