# Stand-in for the python client of py4j (the client is served neither by Debian 12 nor by Maven
# Central): JavaGateway.entry_point and method calls on the objects it returns, over the py4j
# text protocol of net.sf.py4j:py4j's GatewayServer.
